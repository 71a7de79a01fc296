// Stand-in for the Bukkit API's org.bukkit.ChatColor: each colour prints as the section sign and its code.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6'), YELLOW('e'), AQUA('b'), WHITE('f'), GRAY('7'), GREEN('a'), BOLD('l');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
