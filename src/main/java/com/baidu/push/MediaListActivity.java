/*
 * An empty class that declares no fields or methods.
 */
package com.baidu.push;

public class MediaListActivity {
}
