/* Stand-in for the native crash catcher libdumpcrash.so, which can't be had: an empty library, so that System.loadLibrary("dumpcrash") succeeds. */
