// Stand-in for Minecraft's MutableComponent: text with appended siblings and styles.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        styles.addAll(Arrays.asList(formats));
        return this;
    }

    public List<ChatFormatting> getStyles() { return styles; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : format(Language.get(key)));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    // Fills %s (in order) and %n$s (by position) with the arguments' text.
    private String format(String pattern) {
        // Unlike Minecraft, %% is left as it is rather than turned into a single percent sign.
        Matcher m = Pattern.compile("%(?:(\\d+)\\$)?s").matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index < args.length ? args[index] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the rendered text and styles, so literal "ab" equals "a" with a sibling "b",
        // while Minecraft compares contents, siblings and style separately.
        return o instanceof MutableComponent c && getString().equals(c.getString()) && styles.equals(c.styles);
    }

    @Override
    public int hashCode() { return getString().hashCode(); }

    @Override
    public String toString() { return getString(); }
}
