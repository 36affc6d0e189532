/*
 * Declares an empty public class in the util package, with no members.
 */
package com.dralanix.xdsplugin.util;

public class LogDesFileDecode
{
}
