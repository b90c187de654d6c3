/*
 * Builds the settings view with its fields filled from UdpConnection.serverAddress,
 * UdpConnection.port and CubicDrawView.getFadeTime(). Clicks on save, cancel and the upgrade text
 * all go through one onClick. Saving passes the parsed values to the host activity's saveSettings
 * and closes the dialog. The upgrade entry is shown only while AppConfig.adRemoved is false.
 */
package com.zenrevik;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog for the server address, port and fade time. onClick casts getActivity() to SettingsListener,
 * so it must implement that interface.
 */
public class SettingsFragment extends DialogFragment implements View.OnClickListener
{	
	private EditText ipEditText;
	private EditText portEditText;
	private EditText fadeSecondsEditText;
			
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) { 
		final View v = inflater.inflate(R.layout.settings, container); 
		this.ipEditText = (EditText)v.findViewById(R.id.IP);
		this.portEditText = (EditText)v.findViewById(R.id.port);
		this.fadeSecondsEditText = (EditText)v.findViewById(R.id.fadeSeconds);

		// Concatenating with "" turns each value into its string form, whatever its type.
		this.ipEditText.setText("" + UdpConnection.serverAddress);
		this.portEditText.setText("" + UdpConnection.port);
		this.fadeSecondsEditText.setText("" + CubicDrawView.getFadeTime());

		// Putting the cursor at the end of each field lets the user edit the filled-in value from
		// its end.
		this.ipEditText.setSelection(this.ipEditText.getText().length());
		
		this.portEditText.setSelection(this.portEditText.getText().length());
		
		this.fadeSecondsEditText.setSelection(this.fadeSecondsEditText.getText().length());
		
		// When the upgrade is owned, the divider and text are hidden and get no click listener.
		// Otherwise the text gets AppConfig.inaccessibleMessage in parentheses, which
		// InventoryListener sets to the product's price.
		if (AppConfig.adRemoved) {
			v.findViewById(R.id.adsRemovalDivider).setVisibility(View.GONE);
			v.findViewById(R.id.adsRemovalText).setVisibility(View.GONE);
		} else {
			final TextView adsRemovalText = (TextView)v.findViewById(R.id.adsRemovalText);
			adsRemovalText.setOnClickListener(this);
			adsRemovalText.setText(adsRemovalText.getText() + " (" + AppConfig.inaccessibleMessage + ")");
		}

		this.getDialog().setTitle(this.getActivity().getString(R.string.app_settings));
		
		final TextView saveButton = (TextView)v.findViewById(R.id.save);
		final TextView cancelButton = (TextView)v.findViewById(R.id.cancel); 
		
		saveButton.setOnClickListener(this); 
		cancelButton.setOnClickListener(this); 
		
		return v; 
    } 
	
	public void onClick(final View v) {
		if (v.getId() == R.id.adsRemovalText) {   
			//Purchase ads removal
			((SettingsListener)this.getActivity()).buyUpgrade(AppConfig.adRemovalProductId);
			// The dialog closes right after buyUpgrade is called, whatever that call does.
			this.dismiss();
		} 

		// Port and fade time are parsed with Integer.valueOf before they reach saveSettings. A field
		// that is not a number saves nothing and leaves the dialog open.
		if (v.getId() == R.id.save) {
			try {
				((SettingsListener)this.getActivity()).saveSettings(this.ipEditText.getText().toString(), Integer.valueOf(this.portEditText.getText().toString()), Integer.valueOf(this.fadeSecondsEditText.getText().toString()));  
				this.dismiss();
			} catch (final NumberFormatException e) {
				return;
			}
		} 
		
		if (v.getId() == R.id.cancel) {
			this.dismiss(); 
		}
	}	
}
