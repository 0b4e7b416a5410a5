/*
 * Shows a fixed disclaimer text under a title bar whose back button closes the screen.
 */
package com.hc.activity.um;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hc.activity.BaseActivity;
import com.hc.sleepmgr.R;
import com.hc.util.FindView;
import com.hc.util.TitleBuilderUtil;

public class ContractActivity extends BaseActivity {

    /**
     * Set through the FindView annotation rather than a findViewById call.
     */
    @FindView(R.id.tv_contract)
    TextView tv_contract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        // The nine numbered clauses form one literal joined with "\n", so each starts on its own
        // line; the text is not read from string resources.
        tv_contract.setText("1、一切移动客户端用户在下载并浏览睡眠小管家APP软件时均被视为已经仔细阅读本条款并完全同意。凡以任何方式登陆本APP，或直接、间接使用本APP资料者，均被视为自愿接受本APP相关声明和用户服务协议的约束。" +
                "\n2、APP所转载的内容并不代表本APP之意见及观点，也不意味睡眠小管家赞同其观点或证实其内容的真实性。" +
                "\n3、睡眠小管家APP所展示的数据其真实性、准确性和合法性由测量设备保证，睡眠小管家不承担任何法律责任。" +
                "\n4、睡眠小管家APP不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时对该外部链接指向的睡眠小管家APP实际控制的任何网页上的内容，睡眠小管家不承担任何责任。" +
                "\n5、用户明确并同意其使用睡眠小管家APP网络服务所存在的风险将完全由其本人承担；因其使用睡眠小管家APP网络服务而产生的一切后果也由其本人承担，睡眠小管家APP对此不承担任何责任。 " +
                "\n6、因不当使用本APP而导致的任何意外、疏忽、诽谤、版权或其他知识产权侵犯及其所造成的任何损失，睡眠小管家APP概不负责，亦不承担任何法律责任。" +
                "\n7、对于因不可抗力或因黑客攻击、通讯线路中断等睡眠小管家APP不能控制的原因造成的网络服务中断或其他缺陷，导致用户不能正常使用睡眠小管家APP，睡眠小管家APP不承担任何责任，但将尽力减少因此给用户造成的损失或影响。" +
                "\n8、本声明未涉及的问题请参见国家有关法律法规，当本声明与国家有关法律法规冲突时，以国家法律法规为准。" +
                "\n9、本声明版权及其修改权、更新权和最终解释权均属睡眠小管家APP所有。");


        // The title comes from a string resource, and the back icon's listener calls finish,
        // returning to the screen below in the back stack.
        new TitleBuilderUtil(this).setMidTitle(getString(R.string.qinkeshi_disclaimer))
                .setLeftImageView(R.drawable.ic_back).setLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
