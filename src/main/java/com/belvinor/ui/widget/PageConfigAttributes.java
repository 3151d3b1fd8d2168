package com.belvinor.ui.widget;

/**
 * Attribute ids for a PageIndicator, read with obtainStyledAttributes. Each PageIndicator_ offset
 * is the position of its id in the array and the index into the returned TypedArray, so both must
 * change together.
 */
public class PageConfigAttributes {

	/** 
	* Attributes that can be used with a PageIndicator.
	* 
	* @see #PageIndicator_dotCount
	* @see #PageIndicator_activeDot
	* @see #PageIndicator_dotDrawable
	* @see #PageIndicator_dotSpacing
	* @see #PageIndicator_gravity
	* @see #PageIndicator_dotType
	 */
	public static final int[] PageIndicator = {
		0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056,
		0x7f010057, 0x7f010058
	};
	/**
	  * Offset of the dotCount attribute in the {@link #PageIndicator} array.
	  */
	public static final int PageIndicator_dotCount = 0;
	/**
	  * Offset of the activeDot attribute in the {@link #PageIndicator} array.
	  */
	public static final int PageIndicator_activeDot = 1;
	/**
	  * Offset of the dotDrawable attribute in the {@link #PageIndicator} array.
	  */
	public static final int PageIndicator_dotDrawable = 2;
	/**
	  * Offset of the dotSpacing attribute in the {@link #PageIndicator} array.
	  */
	public static final int PageIndicator_dotSpacing = 3;
	/**
	  * Offset of the gravity attribute in the {@link #PageIndicator} array.
	  */
	public static final int PageIndicator_gravity = 4;
	/**
	  * Offset of the dotType attribute in the {@link #PageIndicator} array.
	  */
	public static final int PageIndicator_dotType = 5;
};
