// Stand-in for the Baidu map SDK's place-name suggestion result.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
