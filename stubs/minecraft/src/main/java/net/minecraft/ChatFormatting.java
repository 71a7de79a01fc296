// Stand-in for Minecraft's ChatFormatting: the text styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    YELLOW('e'), BOLD('l');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
