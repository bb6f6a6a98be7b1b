/*
 * Holds three mutable Bukkit locations for entering, exiting and the model, each with a getter and
 * a setter that share the field's name. No constructor sets them, so each is null until its setter
 * runs.
 */
package com.prisarel.cosmetics.api.nms.wardrobe.utils;

import org.bukkit.Location;

public class WardrobeLocation {

    private Location enterLocation;
    private Location exitLocation;
    private Location modelLocation;

    public Location enterLocation() {
        return enterLocation;
    }

    public void enterLocation(Location enterLocation) {
        this.enterLocation = enterLocation;
    }

    public Location exitLocation() {
        return exitLocation;
    }

    public void exitLocation(Location exitLocation) {
        this.exitLocation = exitLocation;
    }

    public Location modelLocation() {
        return modelLocation;
    }

    public void modelLocation(Location modelLocation) {
        this.modelLocation = modelLocation;
    }
}
