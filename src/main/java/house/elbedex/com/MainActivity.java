/*
 * Runs the inherited ClickActivity behaviour, changing only the inherited sMoreParam field after
 * creation.
 */
package house.elbedex.com;

import android.os.Bundle;

import elbedex.lib.ClickActivity;

public class MainActivity extends ClickActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so the base onCreate still sees the earlier sMoreParam
		// value.
		sMoreParam="&file=house&app=house";
	}

}
