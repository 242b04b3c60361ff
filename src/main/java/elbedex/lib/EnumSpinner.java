/*
 * Spinner filled from newline-separated key#label lines; it shows the labels while listKey keeps
 * the matching keys at the same positions, so GetValue can map the selection back to a key.
 */
package elbedex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class EnumSpinner extends Spinner {
	
	public ArrayList<String> listKey=null;
	
	public EnumSpinner(Context context) {
		super(context);
	}

	public EnumSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnumSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void SetEnum(Context context,String sEnum,String sDefault)
	{
		ArrayList<String> list = new ArrayList<String>();		
		listKey = new ArrayList<String>();
		int nDefault=-1;
		
		if (!sEnum.isEmpty())
		{
			String[] lines=sEnum.split("\n");
			for (int nIndex=0;nIndex<lines.length;nIndex++)
			{
				String sItem=lines[nIndex];
				if (!sItem.isEmpty())
				{
					// Lines without a # are skipped and any parts after the second are ignored;
					// for a#Apple, the label Apple is shown and the key a is stored.
					String[] values=sItem.split("#");
					if (values.length>1)
					{
						list.add(values[1]);
						listKey.add(values[0]);
						
						// The default is matched against labels, not keys, and the last match
						// wins.
						if (values[1].equals(sDefault)) nDefault=list.size()-1;    
					}
				}
			}
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			this.setAdapter(dataAdapter);
			
			if (nDefault>-1) this.setSelection(nDefault);
		}
	}

	public String GetValue()
	{
		String sValue="";
		long nID = this.getSelectedItemId();
		// The adapter's item id equals its position and is used as the index into listKey;
		// MIN_VALUE means nothing is selected.
		if (nID != Long.MIN_VALUE && listKey!=null)
		{
			sValue = listKey.get((int) nID);
		}
		
		return(sValue);
	}
}
