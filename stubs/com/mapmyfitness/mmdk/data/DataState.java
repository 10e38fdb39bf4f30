// Stand-in for the MapMyFitness SDK's cache state of server data.
package com.mapmyfitness.mmdk.data;

public enum DataState {
    NONE, CURRENT
}
