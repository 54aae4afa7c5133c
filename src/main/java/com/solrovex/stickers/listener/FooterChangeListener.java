/*
 * Callback interface that is told the index of the newly selected footer tab.
 */
package com.solrovex.stickers.listener;

public interface FooterChangeListener {
    void onFooterTabChange(int index);
}
