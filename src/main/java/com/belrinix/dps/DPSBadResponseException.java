/*
 * Message-less DPSException subtype, built only through the default constructor.
 */
package com.belrinix.dps;

@SuppressWarnings("serial")
class DPSBadResponseException extends DPSException
{

}
