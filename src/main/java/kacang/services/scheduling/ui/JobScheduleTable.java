/*
 * Shows every scheduled job in a paged table and deletes the jobs the user selects. The table
 * builds its model in init, and the model asks the scheduling service for each group's job names.
 * It fetches full schedules only for the rows on the current page but counts every name for the
 * total. The delete action turns each selected row key into a DummyJob and passes it to the
 * service.
 */
package kacang.services.scheduling.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.services.scheduling.JobSchedule;
import kacang.services.scheduling.SchedulingException;
import kacang.services.scheduling.SchedulingService;
import kacang.stdui.Table;
import kacang.stdui.TableAction;
import kacang.stdui.TableColumn;
import kacang.stdui.TableDateFormat;
import kacang.stdui.TableModel;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

public class JobScheduleTable extends Table {
    public JobScheduleTable() {
    }

    public JobScheduleTable(String name) {
        super(name);
    }

    /**
     * Sorting is off because rows come in whatever order the service's group map gives them.
     */
    public void init() {
        setModel(new JobScheduleTableModel());
        setSortable(false);
        setShowPageSize(true);
    }

    /**
     * Keeps the current page of schedules and the full row count between getTableRows and
     * getTotalRowCount.
     */
    public class JobScheduleTableModel extends TableModel {
        Collection taskList = new ArrayList();
        /**
         * Stays 0 until getTableRows has run once, and keeps its last value if a later fetch
         * fails.
         */
        int total = 0;
        public JobScheduleTableModel() {
            Application application = Application.getInstance();
            addColumn(new TableColumn("name", application.getMessage("scheduling.label.name", "Name")));
            addColumn(new TableColumn("group", application.getMessage("scheduling.label.group", "Group")));
            TableColumn dateColumn = new TableColumn("startTime", application.getMessage("scheduling.label.date", "Date"));
            dateColumn.setFormat(new TableDateFormat("dd MMM yyyy"));
            addColumn(dateColumn);
            addAction(new TableAction("delete", application.getMessage("scheduling.label.delete", "Delete"), application.getMessage("scheduling.label.confirmDelete", "Confirm?") ));
        }

        /**
         * The keys of selected rows come from this property and are later parsed by DummyJob.setId
         * as group, separator, name.
         */
        public String getTableRowKey() {
            return "fullName";
        }

        /**
         * Rebuilds the page list on each call by walking every group's name array in map order and
         * numbering names from 1.
         */
        public Collection getTableRows() {
            taskList = new ArrayList();
            try {
                SchedulingService scheduler = (SchedulingService)Application.getInstance().getService(SchedulingService.class);
                Map taskMap = scheduler.getAllJobScheduleNames();

                int start = this.getStart();
                // A negative row count means no page limit, so end becomes Integer.MAX_VALUE and
                // every name is fetched.
                int end = (this.getRows() >= 0 ? start + this.getRows() : Integer.MAX_VALUE);
                int totalRows = 0;

                Iterator i = taskMap.keySet().iterator();
                while (i.hasNext()) {
                    String group = (String)i.next();
                    String[] taskArray = (String[])taskMap.get(group);
                    for (int j = 0; j < taskArray.length; j++) {
                        // The counter is raised for every name, but a schedule is fetched only
                        // inside the window after start up to end; with start 10 and 10 rows,
                        // names 11 to 20 are loaded.
                        if (++totalRows > start && totalRows <= end) { 
                            JobSchedule schedule = scheduler.getJobSchedule(taskArray[j], group);
                            taskList.add(schedule);
                        }
                    }
                }
                // The total is every name seen, not the page size, so paging can work out how many
                // pages there are.
                total = totalRows;
            } catch (SchedulingException e) {
                // On failure the rows gathered so far are returned and total is left as it was.
                Log.getLog(getClass()).error(e.toString(), e);
            }
            return taskList;
        }

        public int getTotalRowCount() {
            return total;
        }

        /**
         * Deletes selected jobs in key order; a SchedulingException ends the loop, so keys after
         * the failing one are not deleted. Always returns null.
         */
        public Forward processAction(Event evt, String action, String[] selectedKeys) {
            try{
                if("delete".equals(action)){
                    SchedulingService scheduler = (SchedulingService)Application.getInstance().getService(SchedulingService.class);
                    for(int i=0; i<selectedKeys.length; i++){
                        String id = selectedKeys[i];
                        DummyJob dummy = new DummyJob();
                        dummy.setId(id);
                        scheduler.deleteJobTask(dummy);
                    }
                }
            } catch(SchedulingException e){
                Log.getLog(getClass()).error(e);
            }
            return null;
        }
    }
   
}
