/*
 * Message-less checked exception that extends Exception directly rather than DPSException.
 */
package com.belrinix.dps;

@SuppressWarnings("serial")
class DPSBadBillingIdException extends Exception
{

}
