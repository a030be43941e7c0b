package com.zalvadex.serial;
