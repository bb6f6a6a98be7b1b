// Stand-in for XSeries' XMaterial (a material looked up by name over the Material stand-in).
package me.aglerr.mclibs.xseries;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class XMaterial {
    public static final XMaterial ELYTRA = new XMaterial(Material.ELYTRA);
    public static final XMaterial RED_WOOL = new XMaterial(Material.RED_WOOL);
    public static final XMaterial GREEN_WOOL = new XMaterial(Material.GREEN_WOOL);

    private final Material material;

    private XMaterial(Material material) {
        this.material = material;
    }

    // Case-insensitive; spaces and dashes count as underscores.
    public static Optional<XMaterial> matchXMaterial(String name) {
        if (name == null) return Optional.empty();
        String key = name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('-', '_');
        return Optional.ofNullable(Material.getMaterial(key)).map(XMaterial::new);
    }

    public Material parseMaterial() {
        return material;
    }

    public ItemStack parseItem() {
        return new ItemStack(material);
    }
}
