// A VPAID 2.0 linear ad: plays the video named in its AdParameters in the player's video slot,
// reporting the VPAID events to the player's subscribers; a tap on the slot is a click-through.
window.getVPAIDAd = function () {
  var listeners = {}, slot, video, volume = 1, quartiles = 0;
  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).forEach(function (f) { f.apply(null, args); });
  }
  return {
    handshakeVersion: function () { return '2.0'; },
    subscribe: function (f, event) { (listeners[event] = listeners[event] || []).push(f); },
    unsubscribe: function (f, event) { listeners[event] = (listeners[event] || []).filter(function (g) { return g !== f; }); },
    initAd: function (width, height, viewMode, bitrate, creativeData, environmentVars) {
      slot = environmentVars.slot;
      video = environmentVars.videoSlot;
      video.src = JSON.parse(creativeData.AdParameters).video;
      video.addEventListener('timeupdate', function () {
        var q = Math.floor(4 * video.currentTime / video.duration);
        for (; quartiles < Math.min(q, 3); quartiles++)
          fire(['AdVideoFirstQuartile', 'AdVideoMidPoint', 'AdVideoThirdQuartile'][quartiles]);
      });
      video.addEventListener('ended', function () { fire('AdVideoComplete'); fire('AdStopped'); });
      slot.addEventListener('click', function () { fire('AdClickThru', '', 'vpaid', true); });
      fire('AdLoaded');
    },
    startAd: function () { video.play(); fire('AdImpression'); fire('AdStarted'); },
    stopAd: function () { video.pause(); fire('AdStopped'); },
    skipAd: function () { video.pause(); fire('AdSkipped'); },
    pauseAd: function () { video.pause(); fire('AdPaused'); },
    resumeAd: function () { video.play(); fire('AdPlaying'); },
    getAdVolume: function () { return volume; },
    setAdVolume: function (v) { volume = v; video.volume = v; fire('AdVolumeChange'); }
  };
};
