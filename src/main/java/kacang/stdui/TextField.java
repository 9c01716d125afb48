package kacang.stdui;

/**
 * Representation of a HTML text input field. Its value is the posted String.
 */
public class TextField extends FormField {
    private String size;

    public TextField() {
    }

    public TextField(String name) {
        super(name);
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDefaultTemplate() {
        return "textfield";
    }
}
