/*
 * Builds a chest menu where a player picks a dye colour for one cosmetic and then equips it. The
 * constructor puts the player's current item in the preview slot, one button per paint category,
 * and a result item tinted with the cosmetic's default colour. Clicking a category copies its
 * paint buttons into the colors field and lays out as many as the colour slots hold. When some
 * don't fit, it adds next and previous buttons that rotate that copy. Clicking a paint button
 * re-tints the result item, and clicking the result equips the cosmetic in that colour and closes
 * the menu.
 */
package com.prisarel.cosmetics.inventory.colorselection;

import com.prisarel.cosmetics.CosmeticPlugin;
import com.prisarel.cosmetics.CosmeticWrapper;
import com.prisarel.cosmetics.api.cosmetics.CosmeticItem;
import com.prisarel.cosmetics.api.cosmetics.CosmeticPlayer;
import com.prisarel.cosmetics.cosmetics.ItemStackBuilder;
import com.prisarel.cosmetics.inventory.colorselection.paintbuttons.PaintManager;

import java.util.List;

import me.aglerr.mclibs.inventory.SimpleInventory;
import me.aglerr.mclibs.libs.Common;

import org.bukkit.Color;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ColorInventory extends SimpleInventory {

    private final CosmeticPlugin plugin;
    private final CosmeticItem cosmeticItem;
    private final Player player;

    private final PaintManager paintManager;

    /**
     * Working copy of the chosen category's paint buttons. It is null until a category is clicked,
     * and the arrow buttons reorder it in place. That is possible because getColorList hands back
     * a fresh list.
     */
    private List<ItemStack> colors;

    public ColorInventory(CosmeticPlugin plugin, CosmeticItem cosmeticItem, Player player) {
        // ConfigColor.init must already have run, since the size, the title and every slot used
        // below come from its static fields.
        super(ConfigColor.GUI_SIZE, Common.tryParsePAPI(player, ConfigColor.GUI_TITLE));
        this.plugin = plugin;
        this.cosmeticItem = cosmeticItem;
        this.player = player;

        this.paintManager = plugin.getPaintManager();

        // Place the preview
        setItem(ConfigColor.PREVIEW_SLOT, cosmeticItem.getItemState(player));
        // Place color buttons
        placeColor();

        // Place the first cosmetic display
        setPreview(this.cosmeticItem.getDefaultColor());

    }

    private void placeColor() {
        // Each category button gets its own click handler. The categories come from a HashMap, so
        // their order is unspecified, but each button still lands in its configured slot.
        this.paintManager.getCategories().forEach(colorCategory -> {
            setItem(
                    colorCategory.getSlot(),
                    colorCategory.getItemStack(),
                    event -> {
                        // Get the list of the colors
                        this.colors = colorCategory.getColorList();
                        // Place the colors
                        updateColor();
                        // Clear the next and previous button
                        setItem(ConfigColor.PREVIOUS_SLOT, null);
                        // Clearing both arrows first means a category that fits in the slots shows
                        // no arrows left over from a longer category picked earlier.
                        setItem(ConfigColor.NEXT_SLOT, null);
                        // Place the next and previous button if the items
                        // are more than the available color slots
                        if (this.colors.size() > ConfigColor.COLORS_SLOT.size()) {
                            // For example, 20 colours with 14 colour slots get both arrows, while
                            // exactly 14 colours get none.
                            placeNextColorButton();
                            placePreviousColorButton();
                        }
                    }
            );
        });

    }

    private void placeNextColorButton() {
        if (this.colors == null) return;

        ItemStack nextButton = ItemStackBuilder.build(
                ConfigColor.NEXT_MATERIAL,
                ConfigColor.NEXT_NAME,
                ConfigColor.NEXT_CUSTOM_MODEL_DATA,
                false,
                ConfigColor.NEXT_LORE
        );

        setItem(ConfigColor.NEXT_SLOT, nextButton, event -> {
            // Rotates left by one. With colours A, B, C, D and three slots, the view goes from A,
            // B, C to B, C, D, and A wraps to the end.
            ItemStack first = this.colors.remove(0);
            this.colors.add(first);
            updateColor();
        });

    }

    private void placePreviousColorButton() {
        if (this.colors == null) return;

        ItemStack previousButton = ItemStackBuilder.build(
                ConfigColor.PREVIOUS_MATERIAL,
                ConfigColor.PREVIOUS_NAME,
                ConfigColor.PREVIOUS_CUSTOM_MODEL_DATA,
                false,
                ConfigColor.PREVIOUS_LORE
        );

        setItem(ConfigColor.PREVIOUS_SLOT, previousButton, event -> {
            // Rotates right by one. A, B, C, D becomes D, A, B, C, so three slots show D, A, B,
            // and the last colour wraps to the front.
            ItemStack latest = this.colors.remove(this.colors.size() - 1);
            this.colors.add(0, latest);
            updateColor();
        });

    }

    private void updateColor() {
        // Clear the colour slots, so a smaller category leaves none of the previous colours
        ConfigColor.COLORS_SLOT.forEach(slot -> setItem(slot, null));
        // i counts the buttons placed and indexes COLORS_SLOT, so the i-th colour goes to the i-th
        // configured slot.
        int i = 0;
        for (ItemStack itemStack : this.colors) {
            int slot = ConfigColor.COLORS_SLOT.get(i);

            setItem(slot, itemStack, event -> {
                // The preview colour is read back from the button's leather meta. It falls back to
                // white if the button has no leather meta.
                setPreview(ColorUtils.getColor(itemStack));
            });
            i++;

            // Stops once every colour slot is used, so colours past the slot count only appear
            // after rotating.
            if (i == ConfigColor.COLORS_SLOT.size()) {
                break;
            }
        }

    }

    private void setPreview(Color color) {
        // Tints the cosmetic's stack for this colour. The handler captures color, so each new
        // preview replaces the result slot's handler with one for the latest pick.
        ItemStack itemStack = ColorUtils.createItem(color, this.cosmeticItem.getCosmeticStack(color));
        setItem(ConfigColor.RESULT_SLOT, itemStack, event -> {
            // Equip cosmetic
            CosmeticPlayer cosmeticPlayer = this.plugin.getDataManager().getOrCreatePlayerData(player);
            // Check if the player already inside a wardrobe or not

            if (CosmeticWrapper.wardrobe().isInWardrobe(player)) {
                // Equip item
                switch (cosmeticItem.getCosmeticType()) {
                    case BACKPACK -> CosmeticWrapper.wardrobe().equipBackpack(player, cosmeticItem, color);
                    case HELMET -> CosmeticWrapper.wardrobe().equipHelmet(player, cosmeticItem, color);
                    default -> throw new IllegalArgumentException("Invalid cosmetic type!");
                }
            }else{
                // Outside the wardrobe, the cosmetic equips itself on the player's stored data,
                // which was fetched or created above.
                this.cosmeticItem.equipCosmetic(cosmeticPlayer, color);
            }

            player.closeInventory();
        });

    }

}
