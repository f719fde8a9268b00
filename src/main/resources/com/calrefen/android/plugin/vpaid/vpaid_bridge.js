// VPAID bridge: drives the unit's getVPAIDAd() object. Its events go to the app as
// vpaidbridge://<event> urls with the unit's volume, expanded and skippable state, one at a time
// (the app calls yumeVpaid.next() when done); the app calls initAd, resizeAd and startAd.
var yumeVpaid=(function(){var ad=null,q=[],busy=false,events=['AdLoaded','AdStarted','AdStopped','AdSkipped',
'AdSkippableStateChange','AdSizeChange','AdLinearChange','AdDurationChange','AdExpandedChange','AdRemainingTimeChange',
'AdVolumeChange','AdImpression','AdVideoFirstQuartile','AdVideoMidpoint','AdVideoThirdQuartile','AdVideoComplete',
'AdClickThru','AdInteraction','AdUserAcceptInvitation','AdUserMinimize','AdUserClose','AdPaused','AdPlaying','AdError'];
function get(n){try{return ad[n]();}catch(e){return '';}}
function next(){busy=q.length>0;if(busy)location.href=q.shift();}
function send(e,a){a=a||{};a.volume=get('getAdVolume');a.expanded=get('getAdExpanded');a.skippable=get('getAdSkippableState');
var p=[];for(var k in a)p.push(k+'='+encodeURIComponent(a[k]));q.push('vpaidbridge://'+e+'?'+p.join('&'));if(!busy)next();}
return {next:next,
ready:function(){if(typeof getVPAIDAd!='function'){send('AdError',{msg:'No VPAID unit'});return;}ad=getVPAIDAd();
events.forEach(function(e){ad.subscribe(function(a,b,c){send(e,e=='AdError'?{msg:a}:e=='AdClickThru'&&c?{url:a}:{});},e);});
send('initializeAd');},
initAd:function(w,h,m,b,d){ad.initAd(w,h,m,b,{AdParameters:d||''},{slot:document.getElementById('slot'),
videoSlot:document.getElementById('videoslot'),videoSlotCanAutoPlay:true});},
resizeAd:function(w,h,m){if(ad)ad.resizeAd(w,h,m);},startAd:function(){ad.startAd();}};})();
