/*
 * Stand-in for com.judopay.android.api.data.BaseRequest (Judo Android SDK): base of the Judo
 * requests; its helpers come from BaseData.
 */
package com.judopay.android.api.data;

public abstract class BaseRequest extends BaseData {
}
