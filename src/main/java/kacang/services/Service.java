/*
 * Marks a module as a service, declaring no members beyond those of Module.
 */
package kacang.services;

import kacang.model.Module;

public interface Service extends Module {
}
