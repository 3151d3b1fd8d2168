/*
 * Message-less checked exception extending Exception directly, outside the DPSException hierarchy.
 */
package com.belrinix.dps;

@SuppressWarnings("serial")
class DPSIncompleteRequestException extends Exception
{

}
