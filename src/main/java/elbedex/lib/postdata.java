package elbedex.lib;

import java.util.ArrayList;
import java.util.Map;

// POST数据的结构
public class postdata
{
	// 保存Form的数据
	public Map<String, String> ssForm;

	// 保存TextView的序号
	protected ArrayList<Integer> listID;
}
