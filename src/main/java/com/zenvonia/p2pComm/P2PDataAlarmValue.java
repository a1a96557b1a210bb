/*
 * Has no fields or methods, so its instances carry no data.
 */
package com.zenvonia.p2pComm;

public class P2PDataAlarmValue
{
}
