/*
 * Carries a single public key string as an IPluginModel value.
 */
package app.login;

import com.lt.plugin.IPluginModel;

public class PluginKey implements IPluginModel{
    /**
     * 秘钥
     */
    public String key;
}
