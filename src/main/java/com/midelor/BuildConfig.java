package com.midelor;

public final class BuildConfig {
}
