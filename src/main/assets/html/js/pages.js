/*
 * Shared by the in-app pages (html/pages/*.html, shown by WebViewFragment): reads the page's query,
 * fetches its list as JSON from the app's server, renders the rows, and reaches the app through its
 * bridge window.JsInterface: runActivity(name, "k=v") opens a screen, onOptionMenu(header, "a,b")
 * shows a menu whose choice comes back as onMenuClick(pos, item), showToast(text).
 */

// The app's server, as UrlConstant.DEFAULT_URL (the app passes no address to its pages).
var API_ROOT = 'http://203.0.113.10:8090/app';

var query = {};
(function () {
    var pairs = location.search.substring(1).split('&');
    for (var i = 0; i < pairs.length; i++) {
        var kv = pairs[i].split('=');
        if (kv[0]) {
            query[decodeURIComponent(kv[0])] = decodeURIComponent(kv[1] || '');
        }
    }
})();

function toast(text) {
    window.JsInterface.showToast(text);
}

function openTopic(topicId) {
    window.JsInterface.runActivity('TopicDetailActivity', 'topicId=' + topicId);
}

function openUser(userId) {
    window.JsInterface.runActivity('UserInfoOtherActivity', 'userId=' + userId);
}

// The actions of the menu on show, by item text.
var menuActions = {};

function menu(header, actions) {
    var items = [];
    for (var item in actions) {
        items.push(item);
    }
    menuActions = actions;
    window.JsInterface.onOptionMenu(header, items.join(','));
}

// Called by the app with the chosen menu item.
function onMenuClick(pos, item) {
    if (menuActions[item]) {
        menuActions[item]();
    }
}

function get(path, done) {
    var xhr = new XMLHttpRequest();
    xhr.open('GET', API_ROOT + path);
    xhr.onload = function () {
        var reply;
        try {
            reply = JSON.parse(xhr.responseText);
        } catch (e) {
            toast('数据解析错误');
            return;
        }
        done(reply);
    };
    xhr.onerror = function () {
        toast('网络连接失败，请检查网络');
    };
    xhr.send();
}

// Loads the list at path into #list, one row(item) each; retCode 20 ("no data") shows its text.
var reload;
function loadList(path, row) {
    reload = function () {
        loadList(path, row);
    };
    get(path, function (reply) {
        var list = document.getElementById('list');
        var empty = document.getElementById('empty');
        list.innerHTML = '';
        empty.innerHTML = '';
        if (reply.retCode == 0) {
            for (var i = 0; i < reply.list.length; i++) {
                list.appendChild(row(reply.list[i]));
            }
        } else if (reply.retCode == 20) {
            empty.innerHTML = esc(reply.retInfo);
        } else {
            toast(reply.retInfo);
        }
    });
}

// Runs an action at path, shows its answer and reloads the list after a success.
function act(path) {
    get(path, function (reply) {
        toast(reply.retInfo);
        if (reply.retCode == 0) {
            reload();
        }
    });
}

function esc(text) {
    return String(text == null ? '' : text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function date(millis) {
    var d = new Date(millis);
    function two(n) {
        return (n < 10 ? '0' : '') + n;
    }
    return d.getFullYear() + '-' + two(d.getMonth() + 1) + '-' + two(d.getDate()) + ' ' + two(d.getHours()) + ':' + two(d.getMinutes());
}

function li(html, click) {
    var item = document.createElement('li');
    item.innerHTML = html;
    item.onclick = click;
    return item;
}

function avatar(photo) {
    return photo ? '<img src="' + esc(photo) + '">' : '<i></i>';
}

// A topic row: title, group, time and replies; opens the topic.
function topicRow(t) {
    return li('<b>' + esc(t.title) + '</b><small>' + esc(t.groupName) + ' · ' + date(t.addTime) + ' · ' + t.postCount + '回复</small>',
        function () {
            openTopic(t.id);
        });
}

// A user row; opens the user, or with invite=yes&groupId offers to invite the user into the group.
function userRow(u) {
    return li(avatar(u.photo) + '<b>' + esc(u.nickName) + '</b><small>' + esc(u.levelName) + '</small>', function () {
        if (query.invite == 'yes') {
            menu(u.nickName, {
                '邀请入群': function () {
                    act('/api/groupUsers/invite?code=' + query.code + '&userId=' + u.userId + '&groupId=' + query.groupId);
                }
            });
        } else {
            openUser(u.userId);
        }
    });
}
