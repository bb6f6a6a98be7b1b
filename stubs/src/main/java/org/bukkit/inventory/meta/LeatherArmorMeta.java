// Stand-in for the Bukkit API's LeatherArmorMeta (dye colour of leather armour and leather horse armour).
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    Color getColor();

    void setColor(Color color);

    @Override
    LeatherArmorMeta clone();
}
