/*
 * Bare status and errorCode reply, with no @SerializedName mapping.
 */
package com.garrelix.aashiqui.models;

public class ResetBadgeModel {
    public String status;
    public String errorCode;
}
