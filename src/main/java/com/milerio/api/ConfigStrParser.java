package com.milerio.api;

import java.util.ArrayList;

public class ConfigStrParser 
{
	/**
	 * Never cleared, so repeated Parse calls keep adding items.
	 */
	private ArrayList<CfgStrField> m_list = new ArrayList<CfgStrField>(); 
	
	public ConfigStrParser()
	{
	}

	/**
	 * Parse configuration string into configuration item list 
	 * @param configStr    configuration string
	 * @return    true if success, false if fail
	 */
	public boolean Parse(String configStr)
	{
		// Items are split on ';' and each on '='. For example, "a=1;b" gives a with "1" and b with
		// "".
		String[] totalStr = configStr.split(";");
		
		for(int i = 0; i < totalStr.length; i ++)
		{
			String[] fildCfg = totalStr[i].split("=");
			if(fildCfg.length == 2)
			{
				CfgStrField m_cfg = new CfgStrField();
				m_cfg.m_name = fildCfg[0];
				m_cfg.m_value = fildCfg[1];
				
				m_list.add(m_cfg);
			}
			else if(fildCfg.length == 1)
			{
				CfgStrField m_cfg = new CfgStrField();
				m_cfg.m_name = fildCfg[0];
				m_cfg.m_value = "";
				
				m_list.add(m_cfg);
			}	
			else
			{
				// Any other split result, such as "a=b=c", fails the parse, but items added so far
				// stay in the list.
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Find specified configuration item by item name
	 * @param nameStr    configuration item name
	 * @param valStr    receives the configuration item value
	 * @return   true if success, false if fail
	 */
	public boolean ParseByName(String nameStr, StringBuffer valStr)
	{
		// Returns the first match, so later items with the same name are ignored. valStr is
		// appended to, not cleared.
		int i = 0; 
		int size = m_list.size();
		while(i < size)
		{
			CfgStrField cfg = m_list.get(i);
			if(nameStr.equals(cfg.m_name))
			{
				valStr.append(cfg.m_value);
				return true;
			}
			i ++;
		}
		
		return false;
	}
}
