<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="widgets">
    <form name="form" columns="2">
        <label name="nameLabel" text="Name"/>
        <textfield name="name">
            <validatornotempty name="notEmpty" text="Required"/>
            <validatorlength name="length" minimum="2" maximum="20" text="2 to 20 characters"/>
            <validator_script name="reserved" text="Reserved name"><![CDATA[!"admin".equals(name.getValue())]]></validator_script>
        </textfield>
        <label name="passwordLabel" text="Password"/>
        <password name="password"/>
        <label name="emailLabel" text="Email"/>
        <textfield name="email"><validatoremail name="email" text="Not an email address"/></textfield>
        <label name="ageLabel" text="Age"/>
        <textfield name="age" size="3">
            <validatorisnumeric name="numeric" text="Not a number"/>
            <validatorrange name="range" minimum="1" maximum="150" text="1 to 150"/>
        </textfield>
        <label name="birthdayLabel" text="Birthday"/>
        <datefield name="birthday"><validatorisdate name="date" pattern="yyyy-MM-dd" text="Not a date"/></datefield>
        <label name="startLabel" text="Start"/>
        <datepopupfield name="start" optional="true"/>
        <label name="timeLabel" text="Time"/>
        <timefield name="time" format="HH:mm"/>
        <label name="commentLabel" text="Comment"/>
        <textbox name="comment"/>
        <label name="textLabel" text="Text"/>
        <richtextbox name="text"/>
        <label name="colourLabel" text="Colour"/>
        <buttongroup name="colour">
            <radio name="red" groupName="colour" text="Red"/>
            <radio name="blue" groupName="colour" text="Blue"/>
            <validatornotempty name="notEmpty" text="Pick a colour"/>
        </buttongroup>
        <label name="fruitLabel" text="Fruit"/>
        <selectbox name="fruit" options="a=Apple; b=Banana; c=Cherry"/>
        <label name="cityLabel" text="City"/>
        <form name="address">
            <textfield name="city"><validatornotempty name="notEmpty" text="Enter a city"/></textfield>
        </form>
        <hidden name="token" value="t1"/>
        <checkbox name="agree" text="I agree"/>
        <button name="submit" text="Submit"/>
        <label name="result"/>
        <listener_script>
            form = event.getWidget();
            text = form.isInvalid() ? "Not saved" : "Saved " + form.getChild("name").getValue();
            form.getChild("result").setText(text);
        </listener_script>
    </form>
    <form name="boxes">
        <comboselectbox name="combo"/>
        <sortableselectbox name="order" options="1=One; 2=Two; 3=Three"/>
        <sortablecomboselectbox name="sortableCombo"/>
        <kacang.services.security.ui.UsersSelectBox name="users"/>
        <button name="submit" text="Submit"/>
    </form>
    <tabbedpanel name="tabs">
        <panel name="first"><label name="text" text="First tab"/></panel>
        <panel name="second"><label name="text" text="Second tab"/></panel>
    </tabbedpanel>
    <portlet name="portlet"><label name="text" text="Portlet content, café"/></portlet>
    <tree name="tree" displayId="absoluteName"/>
    <%-- LogTable brings its own TableModel, over the audit log. --%>
    <kacang.services.log.ui.LogTable name="table" permission="kacang.services.log.Entry.view" showPageSize="true"/>
</page>
</x:config>
<%-- The combo boxes' options and the tree's model are objects, so they are set here. --%>
<jsp:useBean id="options" class="java.util.LinkedHashMap"/>
<c:set target="${options}" property="a" value="Apple"/>
<c:set target="${options}" property="b" value="Banana"/>
<c:set target="${options}" property="c" value="Cherry"/>
<c:if test="${empty widgets['widgets.boxes.combo'].leftValues && empty widgets['widgets.boxes.combo'].rightValues}">
    <x:set name="widgets.boxes.combo" property="leftValues" value="${options}"/>
</c:if>
<c:if test="${empty widgets['widgets.boxes.sortableCombo'].leftValues && empty widgets['widgets.boxes.sortableCombo'].rightValues}">
    <x:set name="widgets.boxes.sortableCombo" property="leftValues" value="${options}"/>
</c:if>
<x:set name="widgets.tree" property="model" value="${widgets['widgets.tabs']}"/>
<html>
<head><title>Widgets</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Form</h2>
<x:display name="widgets.form"/>
<h2>Select boxes</h2>
<x:display name="widgets.boxes"/>
<h2>Tabbed panel</h2>
<x:display name="widgets.tabs"/>
<h2>Portlet</h2>
<x:display name="widgets.portlet"/>
<h2>Tree</h2>
<x:display name="widgets.tree"/>
<c:if test="${!empty widgets['widgets.table']}">
<h2>Table</h2>
<x:display name="widgets.table"/>
</c:if>
</body>
</html>
