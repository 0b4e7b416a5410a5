package com.norvefen.tools.wt.hl620;

/**
 * A record of the HL620 weighing scale. The app handles blood-pressure data only and takes
 * nothing from it.
 */
public class WTRecord {
}
