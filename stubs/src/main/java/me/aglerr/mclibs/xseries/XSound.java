// Stand-in for XSeries' XSound (a sound looked up by name among the server's sounds).
package me.aglerr.mclibs.xseries;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Sound;

public final class XSound {

    private final Sound sound;

    private XSound(Sound sound) {
        this.sound = sound;
    }

    // Case-insensitive; spaces and dashes count as underscores.
    public static Optional<XSound> matchXSound(String name) {
        if (name == null) return Optional.empty();
        String key = name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('-', '_');
        return Arrays.stream(Sound.values()).filter(sound -> sound.name().equals(key)).findFirst().map(XSound::new);
    }

    public Sound parseSound() {
        return sound;
    }
}
