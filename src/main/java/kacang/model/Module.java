/*
 * Contract for modules: init and destroy lifecycle hooks plus a settable Dao, resource bundle and
 * permissions, replaced whole or added one at a time.
 */
package kacang.model;

import java.util.Collection;
import java.util.ResourceBundle;

public interface Module {
    public void init();
    public void destroy();
    public Dao getDao();
    public void setDao(Dao dao);
    public ResourceBundle getResourceBundle();
    public void setResourceBundle(ResourceBundle bundle);
    public Collection getPermissions();
    public void setPermission(Collection permissions);
    public void setPermission(String permission);
}
