-- A Corona app's main.lua using the AdBuddiz plug-in: it caches and shows an ad, then fetches and
-- shows a rewarded video, printing every event that reaches it.
local adbuddiz = require "plugin.adbuddiz"

adbuddiz.setLogLevel("Info")
adbuddiz.setAndroidPublisherKey("TEST_PUBLISHER_KEY")
adbuddiz.setIOSPublisherKey("TEST_PUBLISHER_KEY")
adbuddiz.setTestModeActive()
adbuddiz.RewardedVideo_setUserId("player-1")

local adShown = false

Runtime:addEventListener("AdBuddizEvent", function(event)
    print("AdBuddizEvent: " .. event.value .. " " .. event.detail)
    if event.value == "didCacheAd" and not adShown and adbuddiz.isReadyToShowAd() then
        adShown = true
        adbuddiz.showAd()
    elseif event.value == "didHideAd" then
        adbuddiz.RewardedVideo_fetch()
    end
end)

Runtime:addEventListener("AdBuddizRewardedVideoEvent", function(event)
    print("AdBuddizRewardedVideoEvent: " .. event.value .. " " .. event.detail)
    if event.value == "didFetch" and adbuddiz.RewardedVideo_isReadyToShow() then
        adbuddiz.RewardedVideo_show()
    elseif event.value == "didComplete" then
        adbuddiz.toast("Reward earned")
    end
end)

adbuddiz.cacheAds()
