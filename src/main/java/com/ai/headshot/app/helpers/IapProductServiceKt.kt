package com.ai.headshot.app.helpers
