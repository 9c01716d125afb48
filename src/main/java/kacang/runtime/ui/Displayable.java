/*
 * Declares two queries an implementer answers: a hidden flag and a template name.
 */
package kacang.runtime.ui;

public interface Displayable {

    boolean isHidden();
    String getTemplate();

}
