/*
 * Stand-in for the Umeng app-update SDK (not served by any registry): what an update check
 * found. The stand-in never finds a newer version, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
