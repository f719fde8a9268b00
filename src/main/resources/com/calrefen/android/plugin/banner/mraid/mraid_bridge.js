// MRAID bridge: window.mraid for the creative. Commands go to the app as mraidbridge:// urls,
// one at a time (the app calls mraid._next() when done); the app sets state with mraid._set.
(function(){if(window.mraid)return;
var s={state:'loading',placementType:'inline',viewable:false,supports:{},expandProperties:{useCustomClose:false,isModal:true},
resizeProperties:{},orientationProperties:{allowOrientationChange:true,forceOrientation:'none'}},l={},q=[],busy=false;
function next(){busy=q.length>0;if(busy)location.href=q.shift();}
function call(c,a){var p=[];for(var k in a||{})p.push(k+'='+encodeURIComponent(a[k]));
q.push('mraidbridge://'+c+(p.length?'?'+p.join('&'):''));if(!busy)next();}
function fire(e,a){(l[e]||[]).slice().forEach(function(f){f.apply(null,a);});}
function merge(k,p){for(var n in p)s[k][n]=p[n];return s[k];}
var m=window.mraid={_next:next,_fire:function(e){fire(e,[].slice.call(arguments,1));},
_set:function(k,v,g){(g?s[g]:s)[k]=v;if(k=='state')fire('stateChange',[v]);else if(k=='viewable')fire('viewableChange',[v]);
else if(k=='currentPosition')fire('sizeChange',[v.width,v.height]);},
getVersion:function(){return '2.0';},isViewable:function(){return s.viewable;},supports:function(f){return !!s.supports[f];},
addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},
removeEventListener:function(e,f){l[e]=f?(l[e]||[]).filter(function(g){return g!==f;}):[];},
setExpandProperties:function(p){call('setExpandProperties',merge('expandProperties',p));},
setResizeProperties:function(p){call('setResizeProperties',merge('resizeProperties',p));},
setOrientationProperties:function(p){call('setOrientationProperties',merge('orientationProperties',p));},
useCustomClose:function(b){s.expandProperties.useCustomClose=b;call('useCustomClose',{useCustomClose:b});},
open:function(u){call('open',{url:u});},close:function(){call('close');},expand:function(u){call('expand',u?{url:u}:null);},
resize:function(){call('resize');},storePicture:function(u){call('storePicture',{url:u});},
playVideo:function(u){call('playVideo',{url:u});},createCalendarEvent:function(p){call('createCalendarEvent',p);}};
['State','PlacementType','ScreenSize','MaxSize','DefaultPosition','CurrentPosition','ExpandProperties','ResizeProperties',
'OrientationProperties'].forEach(function(n){m['get'+n]=function(){return s[n.charAt(0).toLowerCase()+n.slice(1)];};});})();
