/*
 * Host-activity callbacks the settings dialog uses for saving and purchases.
 */
package com.zenrevik;

public interface SettingsListener { 
	  public void saveSettings(String newIP, int port, int fadeTime); 
	  void buyUpgrade(String productId);
	}
