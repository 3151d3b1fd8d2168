/*
 * Message-less DPSException subtype with only the default constructor available.
 */
package com.belrinix.dps;

@SuppressWarnings("serial")
class DPSBadTxnTypeException extends DPSException 
{

}
