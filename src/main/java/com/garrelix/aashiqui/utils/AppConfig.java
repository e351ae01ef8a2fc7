/*
 * Empty package-private class with no fields or methods.
 */
package com.garrelix.aashiqui.utils;

class AppConfig {
}
