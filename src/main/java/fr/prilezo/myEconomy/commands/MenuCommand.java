/*
 * Opens the main economy menu for a player holding the menu permission; the console and players
 * without it get a language message instead, and both paths return true so the sender sees only
 * that message.
 */
package fr.prilezo.myEconomy.commands;

import fr.prilezo.myEconomy.MyEconomy;
import fr.prilezo.myEconomy.constants.Permissions;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ecomenu: opens the main economy menu.
 */
public class MenuCommand implements CommandExecutor {

    private final MyEconomy plugin;

    public MenuCommand(MyEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-player-only"));
            return true;
        }

        if (!player.hasPermission(Permissions.MENU)) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("error-no-permission"));
            return true;
        }

        plugin.getMainEconomyGUI().openMainMenu(player);
        return true;
    }
}
