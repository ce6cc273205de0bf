// The player page's script: PodStreamer calls the functions below, and events go back through `handler`.
// The streaming servers by base name; the maker's can't be had here, so each points at the stand-in
// (stubs/PodServer.java) on this machine.
var servers = {
    'main-server': 'http://localhost:8080/main-server/',
    'sandbox': 'http://localhost:8080/sandbox/',
    'local': 'http://localhost:8080/local/'
};
var server = servers['main-server'];
var token = '';
var media = null;
var video = document.querySelector('video');

function send(name, content) {
    handler.handleEvent(name, content === undefined ? '' : String(content));
}

function request(method, url, body, done) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, url);
    xhr.onload = function () {
        if (xhr.status == 200) done(xhr.responseText);
        else fail(xhr.status);
    };
    xhr.onerror = function () { fail(0); };
    xhr.send(body);
}

function fail(status) {
    var name = status == 401 ? 'InvalidToken' : status == 429 ? 'ToManyRequest' : 'Other';
    handler.handleError(name, String(status));
}

function setBaseUrl(base) { server = servers[base]; }

function setToken(newToken) { token = newToken; }

function playMediaAndRegister(newToken, hashFile, quality) {
    token = newToken;
    send('onStartRegister', hashFile);
    var query = new URLSearchParams({ token: token, hashFile: hashFile, quality: quality });
    request('GET', server + 'register?' + query, null, function (body) {
        send('onRegister', body);
        var answer = JSON.parse(body);
        playMedia(answer.consumeLink, answer.produceLink, answer.manifest, newToken, quality, hashFile);
    });
}

function playMedia(consumeLink, produceLink, manifest, newToken, quality, hashFile) {
    token = newToken;
    media = { consumeLink: consumeLink, produceLink: produceLink, manifest: manifest, quality: quality, hashFile: hashFile };
    produce(0);
}

// Asks the producer for the current media, then plays it from the consumer, starting at time.
function produce(time) {
    var form = new URLSearchParams({ token: token, hashFile: media.hashFile, quality: media.quality });
    request('POST', media.produceLink, form, function () {
        var mpd = new DOMParser().parseFromString(media.manifest, 'application/xml');
        var representation = Array.from(mpd.getElementsByTagName('Representation')).find(function (r) {
            return r.getAttribute('height') == media.quality;
        });
        var baseUrl = representation.getElementsByTagName('BaseURL')[0].textContent;
        video.src = new URL(baseUrl, media.consumeLink).href;
        video.currentTime = time;
        video.play();
    });
}

function resetAndNextMedia(consumeLink, produceLink, manifest, newToken, quality, hashFile) {
    video.pause();
    video.removeAttribute('src');
    video.load();
    playMedia(consumeLink, produceLink, manifest, newToken, quality, hashFile);
}

function updateConsumerAndProducerLink(consumeLink, produceLink) {
    if (!media) return;
    media.consumeLink = consumeLink;
    media.produceLink = produceLink;
    if (video.getAttribute('src')) produce(video.currentTime);
}

function playVideo() { video.play(); }

function pauseVideo() { video.pause(); }

function setFullScreen(fullScreen) {
    document.body.classList.toggle('full', fullScreen == 'true');
}

function setText(text) { document.getElementById('text').textContent = text; }

document.getElementById('fullScreen').onclick = function () {
    send('onFullScreenChange', document.body.classList.toggle('full'));
};
video.addEventListener('playing', function () { send('onVideoPlaying'); });
video.addEventListener('pause', function () { send('onPause'); });
video.addEventListener('ended', function () { send('onEndVideo', media.hashFile); });
video.addEventListener('error', function () { send('onStreamerExpired'); });
