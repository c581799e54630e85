package com.p2p;

/**
 * Element type of DCAM_SearchInLAN's result.
 */
public class SEARCH_RESP {
}
