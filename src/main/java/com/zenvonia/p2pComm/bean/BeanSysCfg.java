/*
 * One key and value pair, read and saved through CamDbHelper's sys_cfg table.
 */
package com.zenvonia.p2pComm.bean;

public class BeanSysCfg
{
	public String m_strKey;
	public String m_strValue;
}
