/*
 * Turns a single value into display text; implementations are serializable.
 */
package kacang.stdui;

import java.io.Serializable;

public interface TableFormat extends Serializable
{
    String format(Object value);
}
