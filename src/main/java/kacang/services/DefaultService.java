/*
 * Gives the base module behaviour the service type, adding nothing of its own.
 */
package kacang.services;

import kacang.model.DefaultModule;

public class DefaultService extends DefaultModule implements Service {
}
