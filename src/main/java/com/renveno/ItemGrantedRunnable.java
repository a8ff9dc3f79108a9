/*
 * Holds a plugin and an item key, and on run confirms that key through the plugin's _bb object.
 */
package com.renveno;

class ItemGrantedRunnable implements Runnable {
    final BrandBoostPlugin plugin;
    final String itemKey;

    ItemGrantedRunnable(BrandBoostPlugin plugin, String itemKey) {
        this.plugin = plugin;
        this.itemKey = itemKey;
    }

    public void run() {
        plugin._bb.itemGranted(this.itemKey);
    }
}
