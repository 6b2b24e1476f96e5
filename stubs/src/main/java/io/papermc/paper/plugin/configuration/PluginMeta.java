// Stand-in for the Paper API (stubs/): only what the plug-in and the stand-in host call.
package io.papermc.paper.plugin.configuration;

import java.util.List;

/** What a plug-in's plugin.yml says about it. */
public interface PluginMeta {

    String getVersion();

    List<String> getAuthors();
}
