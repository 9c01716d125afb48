/*
 * Collects error strings in the order added, and getErrors returns the live list itself, so
 * entries a caller adds through it also affect isEmpty.
 */
package kacang.runtime.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValidationErrors implements Serializable {
    private List errorList = new ArrayList();

    public List getErrors() {
        return errorList;
    }

    public boolean isEmpty() {
        return errorList.isEmpty();
    }

    public void add(String error) {
        errorList.add(error);
    }
}
