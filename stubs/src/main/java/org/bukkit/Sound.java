// Stand-in for the Bukkit API (stubs/): only what the plug-in, bstats and the stand-in host call.
package org.bukkit;

/** The sounds the plug-in and its gui.yml name, with their registry keys. */
public enum Sound {
    BLOCK_AMETHYST_BLOCK_HIT("block.amethyst_block.hit"),
    BLOCK_AMETHYST_BLOCK_STEP("block.amethyst_block.step"),
    BLOCK_CHEST_OPEN("block.chest.open"),
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"),
    BLOCK_NOTE_BLOCK_HARP("block.note_block.harp"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_WOODEN_DOOR_CLOSE("block.wooden_door.close"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_ITEM_PICKUP("entity.item.pickup"),
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    UI_BUTTON_CLICK("ui.button.click"),
    UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete");

    private final String key;

    Sound(final String key) {
        this.key = key;
    }

    /** The key in the minecraft namespace, e.g. ui.button.click. */
    public String getKey() {
        return key;
    }
}
