package kacang.stdui;

/**
 * A textarea edited as rich text. Only the template differs from TextBox.
 */
public class RichTextBox extends TextBox {

    public RichTextBox() {
    }

    public RichTextBox(String name) {
        super(name);
    }

    public String getDefaultTemplate() {
        return "richtextbox";
    }
}
