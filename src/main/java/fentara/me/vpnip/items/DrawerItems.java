/*
 * Holds three strings for one drawer entry (an image reference, a text and a bold text), set by
 * the constructor and read through getters.
 */
package fentara.me.vpnip.items;

public class DrawerItems {
    String image, text, bold;

    public DrawerItems(String image, String text, String bold) {
        this.image = image;
        this.text = text;
        this.bold = bold;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getBold() {
        return bold;
    }
}
