// Functions called by the select box widgets (ComboSelectBox, SortableSelectBox, PopupSelectBox).

function kacangSelect(name, win) {
    return (win || window).document.getElementsByName(name)[0];
}

// Moves the selected options of one select box to the end of another.
function kacangMoveOptions(from, to) {
    for (var i = 0; i < from.options.length; i++) {
        if (from.options[i].selected) {
            to.appendChild(from.options[i]);
            i--;
        }
    }
}

// ComboSelectBox: the arguments are the names of the form and of its left and right select boxes.
function addMember(form, left, right) {
    kacangMoveOptions(kacangSelect(left), kacangSelect(right));
}

function removeMember(form, left, right) {
    kacangMoveOptions(kacangSelect(right), kacangSelect(left));
}

// Selects every option on the right, so that all of them are posted.
function selectMembers(form, left, right) {
    kacangSelectAll(right);
}

function kacangSelectAll(name) {
    var box = kacangSelect(name);
    for (var i = 0; i < box.options.length; i++) {
        box.options[i].selected = true;
    }
}

// Moves the selected options one place up.
function kacangMoveUp(name) {
    var options = kacangSelect(name).options;
    for (var i = 1; i < options.length; i++) {
        if (options[i].selected && !options[i - 1].selected) {
            options[i].parentNode.insertBefore(options[i], options[i - 1]);
        }
    }
}

// Moves the selected options one place down.
function kacangMoveDown(name) {
    var options = kacangSelect(name).options;
    for (var i = options.length - 2; i >= 0; i--) {
        if (options[i].selected && !options[i + 1].selected) {
            options[i].parentNode.insertBefore(options[i + 1], options[i]);
        }
    }
}

function kacangRemoveSelected(name) {
    var box = kacangSelect(name);
    for (var i = box.options.length - 1; i >= 0; i--) {
        if (box.options[i].selected) {
            box.remove(i);
        }
    }
}

// Replaces the options of the opener's select box with those of the popup's, then closes the popup.
function kacangReturnOptions(from, to) {
    var source = kacangSelect(from);
    var target = kacangSelect(to, window.opener);
    target.options.length = 0;
    for (var i = 0; i < source.options.length; i++) {
        var option = window.opener.document.createElement("option");
        option.value = source.options[i].value;
        option.text = source.options[i].text;
        target.appendChild(option);
    }
    window.close();
}
