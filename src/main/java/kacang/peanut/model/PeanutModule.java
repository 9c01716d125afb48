/*
 * Adds nothing to DefaultModule; getDao uses its class to find the module.
 */
package kacang.peanut.model;

import kacang.model.DefaultModule;

public class PeanutModule extends DefaultModule {
}
